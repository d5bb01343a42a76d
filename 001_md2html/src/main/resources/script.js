// Hides the translations and the example answers of every expression when the page loads, and
// shows or hides them each time the expression is clicked.
document.querySelectorAll('.expression').forEach(expression => {
    const answers = expression.querySelectorAll('.translations, .example-answer');
    answers.forEach(answer => answer.classList.add('hidden'));
    expression.addEventListener('click', () => answers.forEach(answer => answer.classList.toggle('hidden')));
});
document.body.classList.remove('hide-on-load');
